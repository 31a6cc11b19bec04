// Stand-in for the host platform's DataSet: rows read once, front to back; copy() reads the rest again.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.orm.ORM;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private static final Pattern IN_PARAM = Pattern.compile("\\s*(\\S+)\\s+in\\s+(\\S+)\\s*");
    private final RowMeta meta;
    private final List<Object[]> rows;
    private int next;

    public DataSet(String[] fieldNames, List<Object[]> rows) {
        this.meta = new RowMeta(fieldNames);
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return new Row(meta, rows.get(next++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    public DataSet copy() {
        return new DataSet(meta.getFieldNames(), new ArrayList<>(rows.subList(next, rows.size())));
    }

    /** Keeps the rows whose field is in the list given as a parameter: "id in idlist". */
    public DataSet filter(String expression, Map<String, Object> params) {
        // Only the "field in parameter" form is understood, matched on rows from the current
        // position onward; any other expression throws here, whereas the platform's DataSet.filter
        // evaluates general filter expressions.
        Matcher matcher = IN_PARAM.matcher(expression);
        if (!matcher.matches()) {
            throw new UnsupportedOperationException("DataSet filter not supported by the stand-in: " + expression);
        }
        int index = meta.getFieldIndex(matcher.group(1));
        Collection<?> values = (Collection<?>) params.get(matcher.group(2));
        List<Object[]> kept = new ArrayList<>();
        for (Object[] row : rows.subList(next, rows.size())) {
            if (values.stream().anyMatch(v -> ORM.compareValues(row[index], v) == 0)) {
                kept.add(row);
            }
        }
        return new DataSet(meta.getFieldNames(), kept);
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, right);
    }

    @Override
    public void close() {
        next = rows.size();
    }

    /** A left join on every pair of keys given: each left row with each right row equal on all of them, or once with nulls when there is none. */
    public static class JoinDataSet {
        private final DataSet left;
        private final DataSet right;
        private final List<String[]> keys = new ArrayList<>();
        private String[] leftFields;
        private String[] rightFields;

        JoinDataSet(DataSet left, DataSet right) {
            this.left = left;
            this.right = right;
        }

        public JoinDataSet on(String leftKey, String rightKey) {
            keys.add(new String[] {leftKey, rightKey});
            return this;
        }

        public JoinDataSet select(String[] leftFields, String[] rightFields) {
            this.leftFields = leftFields;
            this.rightFields = rightFields;
            return this;
        }

        public DataSet finish() {
            List<Row> rightRows = new ArrayList<>();
            right.forEachRemaining(rightRows::add);
            List<Object[]> joined = new ArrayList<>();
            for (Row leftRow : left) {
                boolean matched = false;
                for (Row rightRow : rightRows) {
                    if (keys.stream().allMatch(k -> ORM.compareValues(leftRow.get(k[0]), rightRow.get(k[1])) == 0)) {
                        joined.add(join(leftRow, rightRow));
                        matched = true;
                    }
                }
                if (!matched) {
                    joined.add(join(leftRow, null));
                }
            }
            String[] names = Arrays.copyOf(leftFields, leftFields.length + rightFields.length);
            System.arraycopy(rightFields, 0, names, leftFields.length, rightFields.length);
            return new DataSet(names, joined);
        }

        private Object[] join(Row leftRow, Row rightRow) {
            Object[] values = new Object[leftFields.length + rightFields.length];
            for (int i = 0; i < leftFields.length; i++) {
                values[i] = leftRow.get(leftFields[i]);
            }
            for (int i = 0; i < rightFields.length; i++) {
                values[leftFields.length + i] = rightRow == null ? null : rightRow.get(rightFields[i]);
            }
            return values;
        }
    }
}
