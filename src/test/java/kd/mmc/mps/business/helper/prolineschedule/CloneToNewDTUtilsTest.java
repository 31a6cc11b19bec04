/*
 * Checks CloneToNewDTUtils, which copies a record into a new or given record of the same or
 * another entity type. The shared order carries a material, a unit, a quantity and three entries
 * with unscheduled quantities 1 to 3 on one line. In these tests, a true second constructor flag,
 * or a true final argument to copyDataToDtNew, zeroes header and entry ids, while false keeps
 * them. Copies don't share entries with their source, and fields pass between types by matching
 * names, while target fields with no match keep their defaults.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import static kd.mmc.mps.TestData.id;
import static kd.mmc.mps.TestData.record;
import static kd.mmc.mps.TestData.save;
import static kd.mmc.mps.TestData.withRow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class CloneToNewDTUtilsTest {
    private DynamicObject line;
    private DynamicObject material;
    private DynamicObject unit;
    private DynamicObject order;

    @BeforeEach
    void setUp() {
        ORM.reset();
        line = save("mpdm_productionline", "name", "一线");
        material = save("bd_material", "name", "螺栓");
        unit = save("bd_measureunits", "name", "千克");
        order = record("mps_unscheduledorders", "billno", "UO-1", "materiel", material, "sourceunit", unit, "orderqty",
                new BigDecimal("30"));
        for (int qty = 1; qty <= 3; qty++) {
            withRow(order, "entryentity", "unscheduledqty", new BigDecimal(qty), "appointline", line);
        }
        // The order is saved after its entries are added, so its header and entry ids are real
        // when they are compared.
        save(order);
    }

    private static IDataEntityType type(String entityName) {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    /**
     * Lists one field across the entries in row order, so lists compare row by row.
     */
    private static List<Object> entryValues(DynamicObject order, String field) {
        return order.getDynamicObjectCollection("entryentity").stream().map(row -> row.get(field))
                .collect(Collectors.toList());
    }

    @Test
    void orderIsCopiedWithItsEntriesAndNewKeys() {
        // Same type, with the second flag true.
        DynamicObject copy = (DynamicObject) new CloneToNewDTUtils(false, true)
                .clone(type("mps_unscheduledorders"), type("mps_unscheduledorders"), order);
        assertEquals("UO-1", copy.getString("billno"));
        assertEquals(new BigDecimal("30"), copy.getBigDecimal("orderqty"));
        // The material reference is carried over.
        assertEquals(id(material), copy.getLong("materiel.id"));
        assertEquals(entryValues(order, "unscheduledqty"), entryValues(copy, "unscheduledqty"));
        assertEquals(entryValues(order, "appointline_id"), entryValues(copy, "appointline_id"));
        assertEquals(0L, copy.getLong("id"));
        // Header and entry ids all come out as 0, so the copy carries no key of the original.
        assertEquals(List.of(0L, 0L, 0L), entryValues(copy, "id"));
    }

    @Test
    void onlyDatabasePropertiesIntoAnotherTypeKeepTheReferences() {
        // Both flags are true and the target is the plan type. The material and unit references
        // survive as their ids.
        DynamicObject copy = (DynamicObject) new CloneToNewDTUtils(true, true).clone(type("mps_unscheduledorders"),
                type("mps_schedulplan_s"), order);
        assertEquals(List.of(id(material), id(unit)), List.of(copy.getLong("materiel_id"), copy.getLong("sourceunit_id")));
        // Saving and reloading the copy resolves the material by its id, which the material name
        // then shows.
        DynamicObject loaded = BusinessDataServiceHelper.load("mps_schedulplan_s", "materiel",
                new QFilter[] {new QFilter("id", "=", id(save(copy)))})[0];
        assertEquals("螺栓", loaded.getString("materiel.name"));
    }

    @Test
    void copyIntoAGivenRecordClearsTheRowKeysWithTheHeadersAsItIsTold() {
        DynamicObject copy = BusinessDataServiceHelper.newDynamicObject("mps_unscheduledorders");
        // Both constructor flags are false, but the final argument true still zeroes the header
        // and entry ids.
        new CloneToNewDTUtils(false, false).copyDataToDtNew(type("mps_unscheduledorders"), null, order, copy, true);
        assertEquals(0L, copy.getLong("id"));
        assertEquals(List.of(0L, 0L, 0L), entryValues(copy, "id"));
    }

    @Test
    void keysAreKeptWithoutClearingAndAnotherTypeTakesTheSameNamedFields() {
        DynamicObject copy = (DynamicObject) new CloneToNewDTUtils(false, false)
                .clone(type("mps_unscheduledorders"), type("mps_unscheduledorders"), order);
        // With the second flag false, header and entry ids equal the original's.
        assertEquals(id(order), copy.getLong("id"));
        assertEquals(entryValues(order, "id"), entryValues(copy, "id"));
        copy.getDynamicObjectCollection("entryentity").get(0).set("unscheduledqty", BigDecimal.TEN);
        // Changing the copy's first entry leaves the original at 1, so the copy's entries are
        // separate objects.
        assertEquals(BigDecimal.ONE, order.getDynamicObjectCollection("entryentity").get(0).getBigDecimal("unscheduledqty"));

        // The saved plan's fields overlap by name with the manual schedule's entry type, which is
        // the clone target below.
        DynamicObject plan = save("mps_schedulplan_s", "billno", "PL-1", "scheduleqty", new BigDecimal("8"),
                "materiel", material, "scheduleline", line, "mergekey", "K", "sourceorderid", id(order));
        IDataEntityType manualEntry = EntityMetadataCache.getDataEntityType("mps_scheduleplan_manual")
                .getAllEntities().get("entryentity");
        DynamicObject entry = (DynamicObject) new CloneToNewDTUtils(false, true).clone(type("mps_schedulplan_s"),
                manualEntry, plan);
        // The result takes the entry type given as the target.
        assertEquals(manualEntry, entry.getDataEntityType());
        // Same-named fields carry over, references included.
        assertEquals(new BigDecimal("8"), entry.getBigDecimal("scheduleqty"));
        assertEquals("K", entry.getString("mergekey"));
        assertEquals(id(material), entry.getLong("materiel.id"));
        assertEquals(id(line), entry.getLong("scheduleline.id"));
        // Target fields the plan doesn't fill keep their defaults: the plan's own id does not land
        // in planid, rowstatus stays empty, and scheduledate stays null.
        assertEquals(0L, entry.getLong("planid"));
        assertEquals("", entry.getString("rowstatus"));
        assertNull(entry.getDate("scheduledate"));
        // The entry's id is not the plan's id.
        assertNotEquals(id(plan), entry.getLong("id"));
    }
}
