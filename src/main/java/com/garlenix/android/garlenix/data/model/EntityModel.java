package com.garlenix.android.garlenix.data.model;

/**
 * This class will hold a representation of each application entity but decoupled
 * from the rest of the external components, only data model related.
 * This is just a basic base class, a general one in case we have to include
 * something valid for each of our modeled entities.
 */
public class EntityModel {

    /**
     * Class constructor
     */
    public EntityModel() {
    }



}
