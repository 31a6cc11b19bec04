package kd.mmc.mps;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Seeds records through the platform API. */
public final class TestData {
    private TestData() {
    }

    /** A new record of the entity with the given field values (name, value, name, value...). */
    public static DynamicObject record(String entityName, Object... fieldValues) {
        return fill(BusinessDataServiceHelper.newDynamicObject(entityName), fieldValues);
    }

    /** Adds a row with the given field values to the record's entry and gives back the record. */
    public static DynamicObject withRow(DynamicObject record, String entryKey, Object... fieldValues) {
        fill(record.getDynamicObjectCollection(entryKey).addNew(), fieldValues);
        return record;
    }

    public static DynamicObject save(DynamicObject record) {
        SaveServiceHelper.save(new DynamicObject[] {record});
        return record;
    }

    public static DynamicObject save(String entityName, Object... fieldValues) {
        return save(record(entityName, fieldValues));
    }

    /** The stored copy of a saved record. */
    public static DynamicObject loaded(DynamicObject record) {
        return BusinessDataServiceHelper.load(new Object[] {record.getPkValue()}, record.getDynamicObjectType())[0];
    }

    public static long id(DynamicObject record) {
        return (Long) record.getPkValue();
    }

    public static List<BigDecimal> decimals(String... values) {
        return Arrays.stream(values).map(BigDecimal::new).collect(Collectors.toList());
    }

    /** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm". */
    public static Date date(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    private static DynamicObject fill(DynamicObject dynamicObject, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            dynamicObject.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return dynamicObject;
    }
}
