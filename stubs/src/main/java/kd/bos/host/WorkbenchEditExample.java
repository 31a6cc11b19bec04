// Stand-in for the host platform running the schedule workbench: it seeds a unit, materials, a shift and a
// compute parameter, builds the workbench views with their date columns, and runs the edit flow of the
// workbench service, as the extension point hands it out, on a changed cell of the schedule calendar.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mps.business.helper.prolineschedule.ManualScheduleHelper;
import kd.mmc.mps.business.helper.prolineschedule.MergeKeyHelper;
import kd.mmc.mps.common.model.ManualDateModel;
import kd.mmc.mps.mservice.plan.ScheduleWorkbenchService;
import kd.mmc.mps.mservice.plan.ScheduleWorkbenchServiceImpl;

public class WorkbenchEditExample {
    private static final String[] QUANTITIES = {"schduleqty", "orderqty", "unscheduledqty", "scheduledunlockqty"};

    public static void main(String[] args) {
        DynamicObject unit = save("bd_measureunits", "number", "PCS", "name", "件", "precision", 2, "precisionaccount", "1");
        DynamicObject bolt = save("bd_material", "number", "M-001", "name", "螺栓", "baseunit", unit);
        DynamicObject washer = save("bd_material", "number", "M-002", "name", "垫圈", "baseunit", unit);
        DynamicObject shift = save("mpdm_workshifts", "name", "早班");
        DynamicObject param = save("mps_proplanparamset", "number", "P-001", "proplandate", new Date(), "plandays", 3);

        FormView workbench = new FormView("mps_scheduleworkbench", null);
        workbench.getPageCache().put("computparamid", param.getPkValue().toString());
        FormView calendar = new FormView("mps_schedulecalendar", new FormView("mps_schedulepage2", workbench));
        DynamicObjectCollection orderRows = workbench.getModel().getEntryEntity("entryentity");
        DynamicObjectCollection calendarRows = calendar.getModel().getEntryEntity("entryentity");
        List<ManualDateModel> dates = ManualScheduleHelper.getScheduleDateList((Long) param.getPkValue(), false);
        for (ManualDateModel date : dates) {
            orderRows.getDynamicObjectType().registerProperty(new DynamicSimpleProperty(date.getDateStr(), BigDecimal.ZERO));
            calendarRows.getDynamicObjectType().registerProperty(
                    new DynamicSimpleProperty(date.getDateStr() + "_" + shift.getPkValue(), ""));
        }
        String firstDate = dates.get(0).getDateStr();
        addOrderRow(orderRows, bolt, unit, firstDate);
        addOrderRow(orderRows, washer, unit, firstDate);
        EntryGrid orderGrid = workbench.getControl("entryentity");
        orderGrid.selectRows(0);
        calendarRows.addNew();
        calendar.getModel().addDataModelChangeListener(e -> onCellChanged(calendar, workbench, e));

        System.out.println("Before: " + quantities(orderRows.get(0), firstDate));
        calendar.getModel().setValue(firstDate + "_" + shift.getPkValue(), " 5 ", 0);
        System.out.println("After:  " + quantities(orderRows.get(0), firstDate));
    }

    /** What the workbench form does on an edited calendar cell. */
    private static void onCellChanged(IFormView view, IFormView workbench, PropertyChangedArgs e) {
        PluginProxy<ScheduleWorkbenchService> proxy = PluginProxy.create(new ScheduleWorkbenchServiceImpl(),
                ScheduleWorkbenchService.class, "MPS_SCHEDULEWORKBENCH_EXT");
        proxy.callReplaceIfPresent(service -> {
            String message = service.validatepropertyChanged(view, e);
            if (message != null) {
                System.out.println(message);
                return message;
            }
            String mergeKey = service.getSelectMergeKey(view);
            DynamicObject orderRow = service.getOrderDyn(view, mergeKey);
            DynamicObject material = service.getOrderMaterial(view, orderRow);
            Map<String, Object> info = service.getScheduleInfo(view, e);
            System.out.println("Edit of " + material.getString("name") + ": " + info.get("scheduleQty"));
            Map<String, String> variables = new HashMap<>();
            variables.put("subtract", info.get("scheduleQty").toString());
            variables.put("mergekey", mergeKey);
            variables.put("date", e.getProperty().getName().split("_")[0]);
            service.updateScheduleQty(workbench, variables);
            return null;
        });
    }

    private static void addOrderRow(DynamicObjectCollection orderRows, DynamicObject material, DynamicObject unit,
            String date) {
        Map<String, Object> dimensions = new HashMap<>();
        dimensions.put("materiel", material);
        dimensions.put("sourceunit", unit);
        DynamicObject row = orderRows.addNew();
        row.set("mergekey", MergeKeyHelper.calKeyStr(dimensions));
        row.set("materiel", material);
        row.set("sourceunit", unit);
        row.set("orderqty", new BigDecimal("42"));
        row.set("schduleqty", new BigDecimal("40"));
        row.set("scheduledunlockqty", new BigDecimal("40"));
        row.set("unscheduledqty", new BigDecimal("3"));
        row.set(date, new BigDecimal("10"));
    }

    private static Map<String, Object> quantities(DynamicObject row, String date) {
        Map<String, Object> quantities = new LinkedHashMap<>();
        quantities.put(date, row.get(date));
        for (String field : QUANTITIES) {
            quantities.put(field, row.get(field));
        }
        return quantities;
    }

    private static DynamicObject save(String entityName, Object... fieldValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < fieldValues.length; i += 2) {
            record.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {record});
        return record;
    }
}
