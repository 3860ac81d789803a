package com.soldalix.model;

/**
 * A model a classifier runs (ClassifierModel, through Classifier2).
 */
public interface Model {
}
