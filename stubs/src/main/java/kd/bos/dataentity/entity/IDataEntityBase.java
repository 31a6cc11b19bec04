// Stand-in for the host platform's IDataEntityBase: a data entity that knows its type.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

public interface IDataEntityBase {
    IDataEntityType getDataEntityType();
}
