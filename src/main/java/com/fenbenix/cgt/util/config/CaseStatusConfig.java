package com.fenbenix.cgt.util.config;

/**
 * The configuration of case states (case_status_config.xml).
 */
public class CaseStatusConfig extends BaseXmlConfig {
}
