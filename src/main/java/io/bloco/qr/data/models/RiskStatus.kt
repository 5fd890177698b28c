package io.bloco.qr.data.models

sealed class RiskStatus(val value: String) {

    data object NotChecked: RiskStatus("NOT_CHECKED")

    data object CheckPassed: RiskStatus("CHECK_PASSED")

    /**
     * All failures share one value string; the threats list is not part of it.
     */
    data class CheckFailed(val threats: List<SafeBrowsingThreat>): RiskStatus("CHECK_FAILED")

    data object NotApplicable: RiskStatus("NOT_APPLICABLE")
}
