// Stand-in for the host platform's IDataModel: the data of a form view, its header and its entries.
package kd.bos.entity.datamodel;

import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public interface IDataModel {
    DynamicObject getDataEntity();

    Object getValue(String name);

    Object getValue(String name, int rowIndex);

    void setValue(String name, Object value, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entryKey);

    /** Until endInit, changes of values raise no property-changed events. */
    void beginInit();

    void endInit();

    void addDataModelChangeListener(Consumer<PropertyChangedArgs> listener);
}
