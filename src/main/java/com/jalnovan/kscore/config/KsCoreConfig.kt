/*
 * Holds the app-wide settings read from one JSON object, in four sections. Each section is built
 * by its own factory from the key of the same name. The setters are private, so only init replaces
 * them.
 */
package com.jalnovan.kscore.config

import com.jalnovan.kscore.config.items.AdRules
import com.jalnovan.kscore.config.items.AdrulesFactoryFactory
import com.jalnovan.kscore.config.items.Params
import com.jalnovan.kscore.config.items.ParamsFactory
import com.jalnovan.kscore.config.items.Sources
import com.jalnovan.kscore.config.items.SourcesFactory
import com.jalnovan.kscore.config.items.UserGroupRoles
import com.jalnovan.kscore.config.items.UserGroupRolesFactory
import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

/**
 * The downloaded kscore config (ksCoreConfig.json): defaults until [init] reads it.
 */
object KsCoreConfig {
    var params: Params = Params()
        private set
    var sources: Sources = Sources()
        /**
         * The getter is renamed for the JVM because its default name would clash with the explicit
         * getSources() below.
         */
        @JvmName("sourcesValue") get
        private set
    var adRules: AdRules = AdRules()
        private set
    var userGroupRoles: Map<String, UserGroupRoles> = emptyMap()
        private set

    fun getSources(): Sources = sources

    /**
     * Sections are replaced one by one in this order. If a factory throws, the sections assigned
     * before it keep their new values and the later ones keep their old ones.
     */
    fun init(config: JSONObject) {
        params = ParamsFactory.createParamsFromJson(Utils.getJsonObject(config, "params"))
        sources = SourcesFactory.createSourcesFromJson(Utils.getJsonObject(config, "sources"))
        adRules = AdrulesFactoryFactory.createAdRulesFromJson(Utils.getJsonObject(config, "adRules"))
        userGroupRoles = UserGroupRolesFactory.createUserGroupRolesMapFromJson(Utils.getJsonObject(config, "userGroupRoles"))
    }
}
