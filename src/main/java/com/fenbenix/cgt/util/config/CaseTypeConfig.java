package com.fenbenix.cgt.util.config;

/**
 * The configuration of case types (case_type_config.xml).
 */
public class CaseTypeConfig extends BaseXmlConfig {
}
