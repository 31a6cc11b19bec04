// Stand-in for the host platform's designer field: a type the project only names.
package kd.bos.metadata.entity.commonfield;

public class Field {
}
