package com.fenbenix.cgt.util.config;

/**
 * The configuration of module state changes (case_module_config.xml).
 */
public class CaseModuleConfig extends BaseXmlConfig {
}
