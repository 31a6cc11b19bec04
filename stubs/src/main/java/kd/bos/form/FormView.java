// Stand-in for the host platform's form view, as the host builds one for a form of the schema: a model over a
// DynamicObject of the form, a grid for each entry, a page cache and the parent view. The model raises a
// property-changed event to its listeners for each value set outside beginInit/endInit; updateView records the
// cells it redraws.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;

public class FormView implements IFormView {
    private final IFormView parentView;
    private final Model model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final List<String> updatedCells = new ArrayList<>();

    public FormView(String formId, IFormView parentView) {
        this.parentView = parentView;
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        this.model = new Model(new DynamicObject(type));
        for (String key : type.getAllEntities().keySet()) {
            if (!key.equals(formId)) {
                controls.put(key, new EntryGrid());
            }
        }
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    /**
     * Only entry grids are made here, so a field key or any other control key gives null in this
     * stub, while the platform's view also hands out controls for a form's fields.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }
        };
    }

    /**
     * Nothing is drawn in this stub and the cell is only noted, unlike the platform's view, which
     * refreshes that cell of the entry on the client.
     */
    @Override
    public void updateView(String key, int rowIndex) {
        updatedCells.add(key + "#" + rowIndex);
    }

    /** The cells redrawn so far, as "field#row". */
    public List<String> getUpdatedCells() {
        return updatedCells;
    }

    private static class Model implements IDataModel {
        private final DynamicObject dataEntity;
        private final List<Consumer<PropertyChangedArgs>> listeners = new ArrayList<>();
        private int initLevel;

        Model(DynamicObject dataEntity) {
            this.dataEntity = dataEntity;
        }

        @Override
        public DynamicObject getDataEntity() {
            return dataEntity;
        }

        @Override
        public Object getValue(String name) {
            return dataEntity.get(name);
        }

        @Override
        public Object getValue(String name, int rowIndex) {
            return owner(name, rowIndex).get(name);
        }

        @Override
        public void setValue(String name, Object value, int rowIndex) {
            DynamicObject owner = owner(name, rowIndex);
            owner.set(name, value);
            if (initLevel == 0) {
                IDataEntityProperty property = owner.getDynamicObjectType().getProperties().get(name);
                PropertyChangedArgs args = new PropertyChangedArgs(property,
                        new ChangeData[] {new ChangeData(value)});
                listeners.forEach(listener -> listener.accept(args));
            }
        }

        /** The entry row holding the field, or the header when no entry has it. */
        private DynamicObject owner(String name, int rowIndex) {
            for (IDataEntityProperty property : dataEntity.getDynamicObjectType().getProperties()) {
                if (property instanceof EntryProp
                        && ((EntryProp) property)._collectionItemPropertyType.getProperties().get(name) != null) {
                    return getEntryEntity(property.getName()).get(rowIndex);
                }
            }
            return dataEntity;
        }

        @Override
        public DynamicObjectCollection getEntryEntity(String entryKey) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }

        @Override
        public void beginInit() {
            initLevel++;
        }

        @Override
        public void endInit() {
            initLevel--;
        }

        @Override
        public void addDataModelChangeListener(Consumer<PropertyChangedArgs> listener) {
            listeners.add(listener);
        }
    }
}
