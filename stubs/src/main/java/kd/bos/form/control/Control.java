// Stand-in for the host platform's Control: a control of a form.
package kd.bos.form.control;

public class Control {
}
