package com.coloros.common.service;

/**
 * What the template module offers other modules; registered by its module lifecycle.
 */
public interface ITemplateModuleService {
}
