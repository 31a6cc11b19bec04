// Stand-in for the host platform's ILocaleProperty: a text property with a value per language; the stand-in has one language.
package kd.bos.dataentity.metadata;

public interface ILocaleProperty extends ISimpleProperty {
    void setGlangValue(Object entity, String value);
}
