// Stand-in for the host platform's designer TextAreaField: a type the project only names.
package kd.bos.metadata.entity.commonfield;

public class TextAreaField extends Field {
}
