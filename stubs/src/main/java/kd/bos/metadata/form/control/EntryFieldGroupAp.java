// Stand-in for the host platform's designer EntryFieldGroupAp: a type the project only names.
package kd.bos.metadata.form.control;

public class EntryFieldGroupAp {
}
