package com.zennelio.dotb2b.sfmc

/**
 * The Marketing Cloud app of one OpCo. The contact id of each user is prefixed with the OpCo's prefix.
 */
class SfmcOpCoConfig(val appId: String, val accessToken: String, val appEndpoint: String, val mid: String, val prefix: String) {

    companion object {
        /**
         * The OpCo table, test and production apart. Its ids, tokens and endpoints are placeholders
         * for the owner to replace with each OpCo's Marketing Cloud app.
         */
        private val testConfigs = mapOf(
            "AB" to SfmcOpCoConfig("ab-test-app-id", "ab-test-access-token", "https://ab-test.marketingcloud.example/", "100000001", "AB_")
        )
        private val prodConfigs = mapOf(
            "AB" to SfmcOpCoConfig("ab-prod-app-id", "ab-prod-access-token", "https://ab-prod.marketingcloud.example/", "100000002", "AB_")
        )

        /**
         * Returns null for an OpCo the table doesn't know.
         */
        fun getSfmcSdkConfig(isProd: Boolean, selectedOpCo: String): SfmcOpCoConfig? {
            return (if (isProd) prodConfigs else testConfigs)[selectedOpCo]
        }
    }
}
