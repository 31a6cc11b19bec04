/*
 * Copies a data entity into a new instance of a possibly different entity type, matching
 * properties by name. The public clone opens a trace span and calls the private clone, which
 * creates the target instance and hands it to copyDataToDtNew. That method copies simple
 * properties, then complex and collection properties by recursing through copySubData, and copies
 * locale values last. Two flags fixed at construction steer the walk: whether only database
 * properties are visited, and whether the public clone resets primary keys on the copies.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import java.util.List;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.IDataEntityBase;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;

/**
 * The only instance state is the two flags, so one instance gives the same copy behaviour on every
 * call.
 */
public final class CloneToNewDTUtils {
    private static final String ERROR_CODE = "??????";
    private static final String BOS_DATAENTITY = "bos-dataentity";
    private static final String SPAN_PARAM_ERRPROP = "err.prop";
    /**
     * Passed to every property enumeration below; when true it also skips complex properties that
     * have a reference id property name.
     */
    private boolean isOnlyDbProperty;
    /**
     * The flag the public clone passes on; nested complex and collection-item copies follow the
     * flag that copyDataToDtNew itself received.
     */
    private boolean clearPrimaryKeyValue;
    public CloneToNewDTUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue){
        this.isOnlyDbProperty=onlyDbProperty;
        this.clearPrimaryKeyValue=clearPrimaryKeyValue;
    }
    /**
     * 深复制方法，按新数据实体类型创建实体并复制待复制的实体数据；是否清空主键属性的值由构造时的clearPrimaryKeyValue决定
     *
     * @param dtOld 源数据实体类型
     * @param dtNew 新数据实体类型
     * @param dataEntity 数据实体
     * @return 复制后的数据实体
     */
    public Object clone(IDataEntityType dtOld, IDataEntityType dtNew, Object dataEntity) {
            // Stays null if EntityTracer.create throws, which is why the catch and finally blocks
            // test it.
            EntityTraceSpan span = null;

        Object result;
        try {
            span = EntityTracer.create("CloneUtils", "copyData", EntityTraceHint.getHintDisLinkAPM());
            result = this.clone(dtOld, dtNew, dataEntity, clearPrimaryKeyValue);
        } catch (RuntimeException e) {
            // The source type and data are attached to the span before it records the failure; the
            // original exception is then rethrown unchanged.
            if (span != null) {
                span.addLocaleTag("dt", dtOld);
                span.addLocaleTag("srcData", dataEntity);
                span.throwException(e);
            }

            throw e;
        } finally {
            if (span != null) {
                span.close();
            }

        }

        return result;
    }

    /**
     * 深复制方法，第一个参数表示源数据实体类型，第二个参数表示新数据实体类型，第三个参数表示待复制的实体数据，第四个参数表示是否清空主键属性的值
     *
     * @param dtOld 源数据实体类型
     * @param dtNew 新数据实体类型
     * @param dataEntity 数据实体
     * @param clearPrimaryKeyValue 是否清空主键属性的值
     * @return 复制后的数据实体
     */
    private Object clone(IDataEntityType dtOld, IDataEntityType dtNew, Object dataEntity, boolean clearPrimaryKeyValue) {
        // A null input yields null rather than an empty instance, so a null collection item
        // becomes a null element in the copied list.
        if (dataEntity == null) {
            return null;
        } else {
            // The instance is created from the target type, so the result has dtNew's type even
            // when dataEntity is of dtOld.
            Object newEntity = dtNew.createInstance();
            this.copyDataToDtNew(dtOld, dtNew, dataEntity, newEntity, clearPrimaryKeyValue);
            return newEntity;
        }
    }

    /**
     * 复制方法，第一个参数表示源数据实体类型，第二个参数表示目标数据实体类型，第三个参数表示源数据实体，第四个参数表示目标数据实体，
     * 第五个参数表示是否清空主键属性的值
     *
     * @param dtOld 源数据实体类型
     * @param dtNew 目标数据实体类型
     * @param dataEntity 源数据实体
     * @param newEntity 目标数据实体
     * @param clearPrimaryKeyValue 是否清空主键属性的值
     */
    public void copyDataToDtNew(IDataEntityType dtOld, IDataEntityType dtNew, Object dataEntity, Object newEntity, boolean clearPrimaryKeyValue) {
        // When only the source type is given, the target is assumed to have the same type.
        if (dtNew == null && dtOld != null) {
            dtNew = dtOld;
        }

        // Entities that carry their own type override the passed types, so the declared types only
        // matter for objects that are not IDataEntityBase.
        if (dataEntity instanceof IDataEntityBase) {
            dtOld = ((IDataEntityBase)dataEntity).getDataEntityType();
        }

        if (newEntity instanceof IDataEntityBase) {
            dtNew = ((IDataEntityBase)newEntity).getDataEntityType();
        }

        // For a DynamicObject whose source and target types are identical, the whole data storage
        // is member-cloned in one step. The complex and collection loops below still run and
        // replace those values with recursive copies.
        if (dataEntity instanceof DynamicObject && dtOld == dtNew) {
            ((DynamicObject)newEntity).setDataStorage(((DynamicObject)dataEntity).getDataStorage().memberClone());
        } else {
            // Otherwise each writable target property takes the value of the same-named source
            // property; target properties with no match keep the defaults of the new instance.
            for (ISimpleProperty sp : dtNew.getProperties().getSimpleProperties(this.isOnlyDbProperty)) {
                IDataEntityProperty oldProp = null;
                RefObject<IDataEntityProperty> oldPropRef = new RefObject<>(oldProp);
                this.tryGetOldProperty(sp, dtOld, oldPropRef);
                oldProp = oldPropRef.argvalue;
                if (!sp.getReadOnly() && oldProp != null) {
                    sp.setValue(newEntity, oldProp.getValue(dataEntity));
                }
            }
        }

        // The key is reset after the simple values are copied, because the copy would otherwise
        // carry the source key over. The entity is then marked dirty as a whole.
        if (clearPrimaryKeyValue) {
            ISimpleProperty pk = dtNew.getPrimaryKey();
            if (pk != null) {
                pk.resetValue(newEntity);
            }

            dtNew.setDirty(newEntity, true);
        }

        for (IComplexProperty cpx : dtNew.getProperties().getComplexProperties(this.isOnlyDbProperty)) {
            // 仅复制数据库属性时，跳过引用型的复杂属性
            if (!this.isOnlyDbProperty || StringUtils.isBlank(cpx.getRefIdPropName())) {
                IDataEntityProperty oldProp = null;
                RefObject<IDataEntityProperty> oldPropRef = new RefObject<>(oldProp);
                this.tryGetOldProperty(cpx, dtOld, oldPropRef);
                oldProp = oldPropRef.argvalue;
                // A missing source property or a null source value leaves the target's complex
                // property as created.
                Object cpxValue = oldProp == null ? null : oldProp.getValue(dataEntity);
                if (cpxValue != null) {
                    // The value's own runtime type wins over the declared complex type.
                    IDataEntityBase cpxEntity = cpxValue instanceof IDataEntityBase ? (IDataEntityBase) cpxValue : null;
                    IDataEntityType cpxType;
                    if (cpxEntity != null) {
                        cpxType = cpxEntity.getDataEntityType();
                    } else {
                        cpxType = cpx.getComplexType();
                    }

                    // A read-only complex property cannot be assigned, so its existing target
                    // object is filled in place, and its key is never cleared.
                    if (cpx.getReadOnly()) {
                        Object cpxNewValue = cpx.getValue(newEntity);
                        if (cpxNewValue == null) {
                            EntityTracer.addLocaleTag(SPAN_PARAM_ERRPROP, cpx.getName());
                            throw new ORMDesignException(ERROR_CODE, ResManager.loadKDString("哦，真不幸，只读的属性却返回了NULL值。", "CloneToNewDTUtils_0", "mmc-mps-business", new Object[0]));
                        }

                        this.copySubData(dtNew, cpx, cpxType, cpxType, cpxValue, cpxNewValue, false);
                    } else if (cpx.isDbIgnore()) {
                        Object cpxNewValue = this.copySubData(dtNew, cpx, cpxType, cpxType, cpxValue, false);
                        cpx.setValue(newEntity, cpxNewValue);
                    } else {
                        // Other complex values get a new copy whose keys follow the flag given.
                        Object cpxNewValue = this.copySubData(dtNew, cpx, cpxType, cpxType, cpxValue, clearPrimaryKeyValue);
                        cpx.setValue(newEntity, cpxNewValue);
                    }
                }
            }
        }

        for (ICollectionProperty colp : dtNew.getProperties().getCollectionProperties(this.isOnlyDbProperty)) {
            IDataEntityProperty oldProp = null;
            RefObject<IDataEntityProperty> oldPropRef = new RefObject<>(oldProp);
            this.tryGetOldProperty(colp, dtOld, oldPropRef);
            oldProp = oldPropRef.argvalue;
            Object colpValue = oldProp == null ? null : oldProp.getValue(dataEntity);
            if (colp != null && colpValue != null) {
                // The source value must be Iterable; otherwise an ORMDesignException is thrown and
                // the trace is tagged with the property name.
                Iterable<?> colpListValue = (Iterable)(colpValue instanceof Iterable ? colpValue : null);
                if (colpListValue == null) {
                    EntityTracer.addLocaleTag(SPAN_PARAM_ERRPROP, colp.getName());
                    throw new ORMDesignException(ERROR_CODE, ResManager.loadKDString("哦，真不幸，集合的属性返回值不支持枚举。", "CloneToNewDTUtils_1", "mmc-mps-business", new Object[0]));
                }

                // Clears any list carried over by the storage clone, so the target gets its own
                // list rather than reusing that one.
                if (newEntity instanceof DynamicObject) {
                    ((DynamicObject)newEntity).getDataStorage().setLocalValue(colp, null);
                }

                // If no list exists yet, a writable property gets a new instance of its declared
                // type; a read-only property cannot be given one, so it fails.
                Object colpNewValue = colp.getValue(newEntity);
                if (colpNewValue == null) {
                    if (colp.getReadOnly()) {
                        EntityTracer.addLocaleTag(SPAN_PARAM_ERRPROP, colp.getName());
                        throw new ORMDesignException(ERROR_CODE, ResManager.loadKDString("哦，真不幸，集合的属性返回值为null。", "CloneToNewDTUtils_3", "mmc-mps-business", new Object[0]));
                    }

                    colpNewValue = TypesContainer.createInstance(colp.getPropertyType());
                    colp.setValue(newEntity, colpNewValue);
                }
                // Items are appended, so the target value must be a List.
                List<Object> colpNewListValue = (List)(colpNewValue instanceof List ? colpNewValue : null);
                if (colpNewListValue == null) {
                    EntityTracer.addLocaleTag(SPAN_PARAM_ERRPROP, colp.getName());
                    throw new ORMDesignException(ERROR_CODE, ResManager.loadKDString("哦，真不幸，集合的属性返回值不支持IList。", "CloneToNewDTUtils_4", "mmc-mps-business", new Object[0]));
                }

                // Clearing first makes the target hold exactly the copied items in source order; a
                // source with 3 rows yields 3 rows, even if the target already had some.
                colpNewListValue.clear();
                for (Object item : colpListValue) {
                    IDataEntityType itemType = null;
                    // The source item type comes from the item when it is an entity; the target
                    // type is always the collection's declared item type.
                    IDataEntityBase itemAsEntity = (IDataEntityBase)(item instanceof IDataEntityBase ? item : null);
                    if (itemAsEntity == null) {
                        itemType = colp.getItemType();
                    } else {
                        itemType = itemAsEntity.getDataEntityType();
                    }

                    colpNewListValue.add(this.copySubData(dtNew, colp, itemType, colp.getItemType(), item, clearPrimaryKeyValue));
                }
            }
        }

        this.copyGLData2Entity(dtNew, dtOld, newEntity, dataEntity);
    }
    /**
     * In-place variant for read-only complex targets. On failure it adds a tag keyed "parent type
     * name.property name" with the source type name, then rethrows. Each nesting level adds its
     * own tag, so the trace shows the path to the failing entity.
     */
    private void copySubData(IDataEntityType parentType, IDataEntityProperty parentProp, IDataEntityType oldDt, IDataEntityType newDt, Object dataEntity, Object newEntity, boolean clearPrimaryKeyValue) {
        try {
            this.copyDataToDtNew(oldDt, newDt, dataEntity, newEntity, clearPrimaryKeyValue);
        } catch (RuntimeException e) {
            EntityTracer.addLocaleTag(parentType.getName() + "." + parentProp.getName(), oldDt.getName());
            throw e;
        }
    }

    /**
     * Variant that creates the target through the private clone, with the same failure tagging as
     * the in-place variant.
     */
    private Object copySubData(IDataEntityType parentType, IDataEntityProperty parentProp, IDataEntityType oldDt, IDataEntityType newDt, Object dataEntity, boolean clearPrimaryKeyValue) {
        try {
            return this.clone(oldDt, newDt, dataEntity, clearPrimaryKeyValue);
        } catch (RuntimeException e) {
            EntityTracer.addLocaleTag(parentType.getName() + "." + parentProp.getName(), oldDt.getName());
            throw e;
        }
    }

    /**
     * The caller passes the target type first and the source type second. For each writable locale
     * property of the target, a plain text value of the matching source is set as its glang value;
     * an empty or multi-language value is left as the copy above made it.
     */
    private void copyGLData2Entity(IDataEntityType dt, IDataEntityType dtOld, Object newEntity, Object dataEntity) {
        for (ISimpleProperty sp : dt.getProperties().getSimpleProperties(this.isOnlyDbProperty)) {
            if (!sp.getReadOnly() && sp instanceof ILocaleProperty) {
                IDataEntityProperty oldProp = null;
                RefObject<IDataEntityProperty> oldPropRef = new RefObject<>(oldProp);
                this.tryGetOldProperty(sp, dtOld, oldPropRef);
                oldProp = oldPropRef.argvalue;
                Object oldValue = oldProp == null ? null : oldProp.getValue(dataEntity);
                if (oldValue instanceof String) {
                    ((ILocaleProperty)sp).setGlangValue(newEntity, (String) oldValue);
                }
            }
        }

    }
    /**
     * The reference is cleared first, so a failed lookup leaves null there. A null type or null
     * property also gives no match. Matching is by name only, so a property named differently in
     * the two types is never copied.
     */
    private boolean tryGetOldProperty(IDataEntityProperty dp, IDataEntityType dtOldData, RefObject<IDataEntityProperty> dpOldProperty) {
        dpOldProperty.argvalue = null;
        return dtOldData == null || dp == null ? false : dtOldData.getProperties().tryGetValue(dp.getName(), dpOldProperty);
    }
}
