// Stand-in for the host platform's DataEntityPropertyCollection: the properties of a type, in declared order, by name.
// The "<name>_id" companions of references are found by name and listed among the simple properties, not iterated.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DataEntityPropertyCollection implements Iterable<IDataEntityProperty> {
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();
    private final Map<String, IDataEntityProperty> refIdProperties = new LinkedHashMap<>();

    public void add(IDataEntityProperty property) {
        properties.put(property.getName(), property);
    }

    public void addRefIdProperty(IDataEntityProperty property) {
        refIdProperties.put(property.getName(), property);
    }

    public IDataEntityProperty get(String name) {
        IDataEntityProperty property = properties.get(name);
        return property != null ? property : refIdProperties.get(name);
    }

    public boolean tryGetValue(String name, RefObject<IDataEntityProperty> property) {
        property.argvalue = get(name);
        return property.argvalue != null;
    }

    public List<ISimpleProperty> getSimpleProperties(boolean onlyDbProperty) {
        return select(ISimpleProperty.class, onlyDbProperty);
    }

    public List<IComplexProperty> getComplexProperties(boolean onlyDbProperty) {
        return select(IComplexProperty.class, onlyDbProperty);
    }

    public List<ICollectionProperty> getCollectionProperties(boolean onlyDbProperty) {
        return select(ICollectionProperty.class, onlyDbProperty);
    }

    private <T extends IDataEntityProperty> List<T> select(Class<T> kind, boolean onlyDbProperty) {
        List<T> result = new ArrayList<>();
        List<IDataEntityProperty> all = new ArrayList<>(properties.values());
        all.addAll(refIdProperties.values());
        for (IDataEntityProperty property : all) {
            if (kind.isInstance(property) && !(onlyDbProperty && property.isDbIgnore())) {
                result.add(kind.cast(property));
            }
        }
        return result;
    }

    @Override
    public Iterator<IDataEntityProperty> iterator() {
        return properties.values().iterator();
    }
}
