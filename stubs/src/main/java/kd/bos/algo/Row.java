// Stand-in for the host platform's Row: one row of a DataSet; the typed getters give null for null.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public class Row {
    private final RowMeta meta;
    private final Object[] values;

    public Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object get(String name) {
        return values[meta.getFieldIndex(name)];
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Long getLong(String name) {
        BigDecimal value = getBigDecimal(name);
        return value == null ? null : value.longValue();
    }

    public Integer getInteger(String name) {
        BigDecimal value = getBigDecimal(name);
        return value == null ? null : value.intValue();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }
}
