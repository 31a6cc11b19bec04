/*
 * Checks how SchedulePlanHelper.getDesQtyConv turns a quantity in grams into another unit of the
 * same material, and how the rounding helpers read a unit's precision account. Each test starts
 * from an emptied ORM store that holds a gram unit and one material. targetUnit then adds a unit
 * with precision 2 and a gram-to-unit conversion of numerator 1 over denominator 3.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import static kd.mmc.mps.TestData.id;
import static kd.mmc.mps.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

class UnitConversionTest {
    private static final BigDecimal TEN = BigDecimal.TEN;
    private long materialId;
    private DynamicObject gramUnit;
    private long gram;

    @BeforeEach
    void setUp() {
        ORM.reset();
        gramUnit = save("bd_measureunits", "name", "g");
        gram = id(gramUnit);
        materialId = id(save("bd_material", "name", "面粉"));
    }

    private DynamicObject targetUnit(String precisionAccount) {
        DynamicObject unit = save("bd_measureunits", "name", "两", "precision", 2, "precisionaccount", precisionAccount);
        save("bd_measureunitconv", "srcmuid", gram, "desmuid", unit, "numerator", 1, "denominator", 3);
        return unit;
    }

    @Test
    void quantityIsConvertedAtTheTargetUnitsPrecision() {
        // 10 × 1/3 = 3.333…, kept at the target's two decimal places under precision account "1",
        // gives 3.33.
        assertEquals(new BigDecimal("3.33"), SchedulePlanHelper.getDesQtyConv(materialId, gram, TEN, targetUnit("1")));
    }

    @Test
    void roundingFollowsThePrecisionAccountOfTheTargetUnit() {
        // Account "2" truncates, so 20/3 = 6.666… becomes 6.66, not 6.67.
        assertEquals(new BigDecimal("6.66"),
                SchedulePlanHelper.getDesQtyConv(materialId, gram, new BigDecimal("20"), targetUnit("2")));
        // Account "3" rounds away from zero, so 10/3 = 3.333… becomes 3.34.
        assertEquals(new BigDecimal("3.34"), SchedulePlanHelper.getDesQtyConv(materialId, gram, TEN, targetUnit("3")));
        assertEquals(RoundingMode.DOWN, SchedulePlanHelper.getRoundingModeByType("2"));
        // A null type falls back to half-up rounding, and getPrecision(null) falls back to ten
        // places.
        assertEquals(RoundingMode.HALF_UP, SchedulePlanHelper.getRoundingModeByType(null));
        assertEquals(BigDecimal.ROUND_HALF_UP, SchedulePlanHelper.getPrecisionType(null));
        assertEquals(10, SchedulePlanHelper.getPrecision(null));
    }

    @Test
    void sameUnitKeepsTheQuantityAndMissingInputsOrConversionGiveZero() {
        DynamicObject target = targetUnit("1");
        // When the target is the source unit, no conversion or rounding is applied, so 10.005
        // comes back with all three of its places.
        assertEquals(new BigDecimal("10.005"),
                SchedulePlanHelper.getDesQtyConv(materialId, gram, new BigDecimal("10.005"), gramUnit));
        DynamicObject unconvertible = save("bd_measureunits", "name", "米", "precision", 2);
        // Zero is expected when no conversion row links the two units, the quantity is zero, the
        // material is null or the target unit is null.
        assertEquals(BigDecimal.ZERO, SchedulePlanHelper.getDesQtyConv(materialId, gram, TEN, unconvertible));
        assertEquals(BigDecimal.ZERO, SchedulePlanHelper.getDesQtyConv(materialId, gram, BigDecimal.ZERO, target));
        assertEquals(BigDecimal.ZERO, SchedulePlanHelper.getDesQtyConv(null, gram, TEN, target));
        assertEquals(BigDecimal.ZERO, SchedulePlanHelper.getDesQtyConv(materialId, gram, TEN, null));
    }
}
