// Stand-in for the host platform's designer TextField: a type the project only names.
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field {
}
