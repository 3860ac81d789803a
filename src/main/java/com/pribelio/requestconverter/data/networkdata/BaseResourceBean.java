package com.pribelio.requestconverter.data.networkdata;

/**
 * Empty base class of the resource beans a request carries (songs, templates).
 */
public class BaseResourceBean {
}
