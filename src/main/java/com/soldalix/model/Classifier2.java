package com.soldalix.model;

/**
 * Has no members of its own; ClassifierModel implements it, and so is a Model.
 */
public interface Classifier2 extends Model {
}
