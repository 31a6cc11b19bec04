/*
 * Default workbench behaviour. It works on the order grid "entryentity", which lives on the
 * grandparent of the view that receives the edit. updateScheduleQty looks up the single row with a
 * given merge key and adds a signed amount to that row's date column and its totals. It then
 * refreshes each changed cell. The lookup methods depend on exactly one selected grid row, which
 * validatepropertyChanged checks first. The other methods copy material, unit and merge-dimension
 * values from the found row into plan entries or detail models.
 */
package kd.mmc.mps.mservice.plan;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.util.CollectionUtils;
import kd.mmc.mps.business.helper.prolineschedule.ManualScheduleHelper;
import kd.mmc.mps.business.helper.prolineschedule.SchedulePlanHelper;
import kd.mmc.mps.common.enums.SchedulePlanDataSourceEnum;
import kd.mmc.mps.common.model.ManualScheduleDetailModel;

public class ScheduleWorkbenchServiceImpl implements ScheduleWorkbenchService {

    @Override
    public void updateScheduleQty(IFormView view, Map<String, String> variables) {
        // Despite its name, this amount is added to the scheduled figures, and it must parse as a
        // decimal. A null or non-numeric value makes new BigDecimal throw.
        String subtract = variables.get("subtract");
        // Only the first row whose mergekey matches is updated, because of the break below. If no
        // row matches, nothing changes.
        String mergeKey = variables.get("mergekey");
        // dateStr is a property name of a date column on the row, and it is used both to read and
        // to write that cell.
        String dateStr = variables.get("date");
        //更新排程数量
        IDataModel model = view.getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject orderDyn = entryEntity.get(i);
            if (!StringUtils.equals(orderDyn.getString("mergekey"), mergeKey)) {
                continue;
            }

            BigDecimal scheduleQty = ManualScheduleHelper.getBigDecimalVal(orderDyn, dateStr);
            // For example, with subtract "5" and a date cell of 10, the new cell value is 15.
            scheduleQty = scheduleQty.add(new BigDecimal(subtract));

            BigDecimal allScheduleQty = ManualScheduleHelper.getBigDecimalVal(orderDyn, "schduleqty");
            allScheduleQty = allScheduleQty.add(new BigDecimal(subtract));

            BigDecimal scheduledunlockqty = ManualScheduleHelper.getBigDecimalVal(orderDyn, "scheduledunlockqty");
            BigDecimal unscheduledqty = ManualScheduleHelper.getBigDecimalVal(orderDyn, "unscheduledqty");

            BigDecimal changeScheduledUnlockQty = scheduledunlockqty.add(new BigDecimal(subtract));
            BigDecimal orderqty = ManualScheduleHelper.getBigDecimalVal(orderDyn, "orderqty");
            // If the new total exceeds the order quantity, the order quantity is raised to match.
            // For example, a total of 40 plus 5 gives 45 against an orderqty of 42, so orderqty
            // becomes 45.
            if (allScheduleQty.compareTo(orderqty) > 0){
                orderqty = allScheduleQty;
            }
            BigDecimal locknum = ManualScheduleHelper.getBigDecimalVal(orderDyn, "locknum");
            //待排数量扣减本次排程数量，最小为0
            unscheduledqty = unscheduledqty.subtract(new BigDecimal(subtract));
            if (unscheduledqty.compareTo(BigDecimal.ZERO) < 0){
                unscheduledqty = BigDecimal.ZERO;
            }
            // The values are written inside beginInit/endInit, so they do not raise
            // property-changed handling. For that reason each changed cell is redrawn with
            // updateView afterwards.
            model.beginInit();
            model.setValue(dateStr, scheduleQty, i);
            model.setValue("schduleqty", allScheduleQty, i);
            model.setValue("scheduledunlockqty", changeScheduledUnlockQty, i);
            model.setValue("unscheduledqty", unscheduledqty,i);
            model.setValue("orderqty", orderqty ,i);
            model.endInit();
            view.updateView(dateStr, i);
            view.updateView("schduleqty", i);
            view.updateView("unscheduledqty", i);
            view.updateView("scheduledunlockqty",i);
            view.updateView("orderqty", i);
            break;
        }
    }

    @Override
    public String validatepropertyChanged(IFormView view, PropertyChangedArgs e) {
        // The order grid sits two view levels up from the editing view. Both parents must exist.
        IFormView parentView = view.getParentView().getParentView();
        EntryGrid entryGrid = parentView.getControl("entryentity");
        int[] selectOrderRows = entryGrid.getSelectRows();
        // Both no selection and multiple selection are rejected. Returning null means the edit may
        // proceed.
        if (selectOrderRows.length != 1) {
            return ResManager.loadKDString("请选中一行待排信息后录入。", "ScheduleWorkbenchServiceImpl_0", "mmc-mps-mservice"
                    , new Object[0]);
        }
        return null;
    }

    @Override
    public String getSelectMergeKey(IFormView view) {
        IFormView parentView = view.getParentView().getParentView();
        EntryGrid entryGrid = parentView.getControl("entryentity");
        // This reads index 0 of the selection, so it throws when no row is selected. It relies on
        // the single-row check having passed.
        return (String) parentView.getModel().getValue("mergekey", entryGrid.getSelectRows()[0]);
    }

    @Override
    public DynamicObject getOrderDyn(IFormView view, String mergeKey) {
        IFormView parentView = view.getParentView().getParentView();
        DynamicObjectCollection entryEntity = parentView.getModel().getEntryEntity("entryentity");
        // Several rows may share a merge key. Only the first match is returned, and null is
        // returned when none match.
        List<DynamicObject> orderList = entryEntity.stream().filter(x -> StringUtils.equals(x.getString("mergekey"), mergeKey)).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(orderList)) {
            return orderList.get(0);
        }
        return null;
    }

    @Override
    public DynamicObject getOrderMaterial(IFormView view, DynamicObject orderDyn) {
        if (orderDyn != null) {
            // A null order row yields null rather than an exception.
            return orderDyn.getDynamicObject("materiel");
        }
        return null;
    }

    @Override
    public void setTempPlanMatInfo(IFormView view, DynamicObject orderDyn, DynamicObject tempEntryDyn) {
        List<String> mergeDimension = ManualScheduleHelper.getMergeDimension();
        for (String mergeField : mergeDimension) {
            // Merge fields that have no corresponding plan field are skipped, so only mapped
            // dimensions are copied.
            String planField = ManualScheduleHelper.getPlanFieldByOrder(mergeField);
            if (StringUtils.isBlank(planField)) {
                continue;
            }
            tempEntryDyn.set(planField, orderDyn.get(mergeField));
        }
        // Marks the entry as coming from an adjustment that has an order, whichever fields were
        // copied above.
        tempEntryDyn.set("datasource", SchedulePlanDataSourceEnum.ADJUST_HAVE_ORDER.getValue());
    }

    @Override
    public void setDetailModelMatInfo(IFormView view, DynamicObject orderDyn, ManualScheduleDetailModel detailModel) {
        detailModel.setMaterialName(orderDyn.getString("materiel.name"));
        detailModel.setUnitName(orderDyn.getString("sourceunit.name"));
        detailModel.setPrecision(orderDyn.getInt("sourceunit.precision"));
        // The rounding mode is derived from the unit's precision-account type.
        detailModel.setRoundingMode(SchedulePlanHelper.getRoundingModeByType(orderDyn.getString("sourceunit.precisionaccount")));
    }

    @Override
    public String getDetailModelShowValue(ManualScheduleDetailModel detailModel) {
        return detailModel.toString();
    }

    @Override
    public Map<String, Object> getScheduleInfo(IFormView view, PropertyChangedArgs args) {
        Map<String, Object> infoMap = new HashMap<>();
        // Only the first change in the set is used, so a batch of changes takes its value from
        // entry 0 alone.
        ChangeData changeData = args.getChangeSet()[0];
        // The new value's string form is trimmed and parsed as a decimal. A null or non-numeric
        // value throws here.
        infoMap.put("scheduleQty", new BigDecimal(changeData.getNewValue().toString().trim()));
        // Remark and custom value are always empty in this implementation.
        infoMap.put("remark", "");
        infoMap.put("customValue", "");
        return infoMap;
    }
}
