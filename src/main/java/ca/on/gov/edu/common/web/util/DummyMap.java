package ca.on.gov.edu.common.web.util;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A map that holds nothing: sub-classes override get(Object) to answer EL look-ups.
 */
public abstract class DummyMap<K, V> extends AbstractMap<K, V> {

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		// Always empty, so size is 0 and iteration yields nothing, whatever get answers.
		return Collections.emptySet();
	}
}
