/*
 * Holds the models returned by a load so that callers can drain them in order. The "more" check is
 * true only for a non-null, non-empty list, and each pop removes and returns the first remaining
 * model.
 */
package com.garlenix.android.garlenix.data.dao;

import com.garlenix.android.garlenix.data.model.EntityModel;

import java.util.List;

/**
 * Entity that wraps a list of entity models
 */
public class EntitiesModelList extends Entity{
    private List<EntityModel> entitiesModels;

    public List<EntityModel> getEntitiesModels() {
        return entitiesModels;
    }

    public void setEntitiesModels(List<EntityModel> entitiesModels) {
        this.entitiesModels = entitiesModels;
    }

    public boolean hasMoreEntityModels(){
        return this.entitiesModels!=null && this.entitiesModels.size()>0;
    }

    /**
     * Returns null for a null or empty list; otherwise it changes the list itself, shifting the
     * remaining elements forward.
     */
    public EntityModel popNexEntityModel(){
        EntityModel mod;
        if(!hasMoreEntityModels()) {
            mod = null;
        }else{
            mod = entitiesModels.get(0);
            entitiesModels.remove(0);
        }
        return mod;
    }

    protected void addEntitiesModelsList(final List<EntityModel> moreEntitiesModels){
    }
}
