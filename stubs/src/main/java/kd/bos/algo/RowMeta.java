// Stand-in for the host platform's RowMeta: the field names of a DataSet.
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {
    private final String[] fieldNames;

    public RowMeta(String[] fieldNames) {
        this.fieldNames = fieldNames;
    }

    public String[] getFieldNames() {
        return fieldNames.clone();
    }

    public int getFieldIndex(String name) {
        int index = Arrays.asList(fieldNames).indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("No field " + name + " in " + Arrays.toString(fieldNames));
        }
        return index;
    }
}
