// Stand-in for the host platform's ICollectionProperty: a property holding a list of rows of an item type.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
    IDataEntityType getItemType();

    Class<?> getPropertyType();
}
