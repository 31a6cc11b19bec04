// Stand-in for the host platform's localised text property; the stand-in holds the text of its one language.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ILocaleProperty;

public class DynamicLocaleProperty extends DynamicSimpleProperty implements ILocaleProperty {
    public DynamicLocaleProperty(String name) {
        super(name, "");
    }

    @Override
    public void setGlangValue(Object entity, String value) {
        setValue(entity, value);
    }
}
