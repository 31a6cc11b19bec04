// Stand-in for the host platform's IDataEntityProperty: a property of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    /** The column the property is stored in. */
    String getAlias();

    Object getValue(Object entity);

    void setValue(Object entity, Object value);

    boolean getReadOnly();

    boolean isDbIgnore();
}
