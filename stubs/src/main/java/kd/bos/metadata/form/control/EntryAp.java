// Stand-in for the host platform's designer EntryAp: a type the project only names.
package kd.bos.metadata.form.control;

public class EntryAp {
}
