// Stand-in for the host platform's IFormView: a form's view with its model, controls, page cache and parent.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    IFormView getParentView();

    <T extends Control> T getControl(String key);

    IPageCache getPageCache();

    /** Redraws one cell of an entry. */
    void updateView(String key, int rowIndex);
}
