// Stand-in for the host platform's designer EntryFieldAp: a type the project only names.
package kd.bos.metadata.form.control;

public class EntryFieldAp {
}
