package io.bloco.qr.data.models

sealed class RiskStatus(val value: String) {

    data object NotChecked: RiskStatus("NOT_CHECKED")

    data object CheckPassed: RiskStatus("CHECK_PASSED")

    /**
     * All failures share one value string; the threats list is not part of it.
     */
    data class CheckFailed(val threats: List<Threat>): RiskStatus("CHECK_FAILED")

    data object NotApplicable: RiskStatus("NOT_APPLICABLE")

    /**
     * key is what the database stores for a threat of a failed check.
     */
    enum class Threat(val key: String) {
        Malware("malware"),
        SocialEngineering("social_engineering"),
        UnwantedSoftware("unwanted_software"),
    }
}
