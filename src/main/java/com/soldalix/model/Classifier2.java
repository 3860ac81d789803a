package com.soldalix.model;

/**
 * Has no members; ClassifierModel implements it.
 */
public interface Classifier2 {
}
