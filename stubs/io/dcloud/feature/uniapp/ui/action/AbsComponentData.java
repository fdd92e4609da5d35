// Stand-in for the uni-app SDK's component data (io.dcloud, not served).
package io.dcloud.feature.uniapp.ui.action;

public abstract class AbsComponentData {
}
