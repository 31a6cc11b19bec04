/*
 * Tests ProdScheduleHelper.getUnitQFilter, which selects the units a material may use. The
 * selected units are its base unit, its extra units and every unit reached from those through
 * saved conversions. The setup links grams to jin and jin to ton, plus an unrelated
 * meter-to-centimeter conversion, and selectedUnits returns the names of the units matched by the
 * filter.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import static kd.mmc.mps.TestData.id;
import static kd.mmc.mps.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.QueryServiceHelper;

class ProdScheduleHelperTest {
    private DynamicObject gram;
    private DynamicObject jin;
    private DynamicObject ton;
    private DynamicObject material;

    @BeforeEach
    void setUp() {
        ORM.reset();
        gram = unit("g");
        jin = unit("斤");
        ton = unit("吨");
        material = save("bd_material", "name", "面粉", "baseunit", gram);
        save("bd_multimeasureunit", "materialid", material, "measureunitid", jin);
        conversion(gram, jin);
        conversion(jin, ton);
        // This pair is not connected to the material, so it must stay outside the result.
        conversion(unit("米"), unit("厘米"));
    }

    private static DynamicObject unit(String name) {
        return save("bd_measureunits", "name", name);
    }

    private static void conversion(DynamicObject from, DynamicObject to) {
        save("bd_measureunitconv", "srcmuid", from, "desmuid", to, "numerator", 1, "denominator", 1);
    }

    private Set<String> selectedUnits() {
        return QueryServiceHelper.query("bd_measureunits", "id,name",
                ProdScheduleHelper.getUnitQFilter(id(material)).toArray()).stream()
                .map(unit -> unit.getString("name")).collect(Collectors.toSet());
    }

    @Test
    void filterSelectsTheMaterialUnitsAndTheUnitsConvertedFromThem() {
        // Ton is selected only through the jin-to-ton conversion, so conversions are followed
        // beyond one step.
        assertEquals(new HashSet<>(Arrays.asList("g", "斤", "吨")), selectedUnits());
    }

    @Test
    void filterFollowsALongerChainOfConversions() {
        // One more link from ton extends the result, so the chain is followed to its end.
        conversion(ton, unit("千吨"));
        assertEquals(new HashSet<>(Arrays.asList("g", "斤", "吨", "千吨")), selectedUnits());
    }
}
