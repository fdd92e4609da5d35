// Stand-in for the uni-app SDK's parent container of a component (io.dcloud, not served).
package io.dcloud.feature.uniapp.ui.component;

public abstract class AbsVContainer {
}
