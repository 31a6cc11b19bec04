// Stand-in for the host platform's DBRoute: names the database a statement runs on; the stand-in has one store.
package kd.bos.db;

public class DBRoute {
    private DBRoute() {
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
