// Stand-in for the host platform's AppParam: which app's parameters, for which organisation.
package kd.bos.entity.param;

import java.util.Objects;

public class AppParam {
    private final String appId;
    private final Long orgId;

    public AppParam(String appId, Long orgId) {
        this.appId = appId;
        this.orgId = orgId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AppParam && Objects.equals(appId, ((AppParam) other).appId)
                && Objects.equals(orgId, ((AppParam) other).orgId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(appId, orgId);
    }
}
