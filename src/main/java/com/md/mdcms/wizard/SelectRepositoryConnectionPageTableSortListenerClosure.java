/*
 * Sorts table rows of IModel by the text of the field chosen for sorting, taking the field id and
 * direction from the listener passed in. When both values parse as floats they are compared as
 * numbers; otherwise the default-locale collator decides, and a false sort order flips the sign.
 */
package com.md.mdcms.wizard;

import com.md.mdcms.model.IModel;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class SelectRepositoryConnectionPageTableSortListenerClosure implements Comparator<IModel> {

	Collator collator;

	final SelectRepositoryConnectionPage.TableSortListener listener;

	SelectRepositoryConnectionPageTableSortListenerClosure(final SelectRepositoryConnectionPage.TableSortListener listener) {
		this.listener = listener;
		collator = Collator.getInstance(Locale.getDefault());
	}

	@Override
	public int compare(final IModel o1, final IModel o2) {
		final String val1 = o1.getFieldValue(SelectRepositoryConnectionPage.TableSortListener.access$0(listener).sortFieldId);
		final String val2 = o2.getFieldValue(SelectRepositoryConnectionPage.TableSortListener.access$0(listener).sortFieldId);

		// The collator result stands whenever either value fails to parse as a float, so mixed
		// text and number columns fall back to text order.
		int coll = collator.compare(val1, val2);
		// numeric values are compared by their value instead of their text
		try {
			// For "10" and "9" this branch gives 1, while text comparison would put "10" first
			// because '1' sorts before '9'.
			final float n1 = Float.parseFloat(val1);
			final float n2 = Float.parseFloat(val2);
			if (n1 == n2) {
				coll = 0;
			} else if (n1 > n2) {
				coll = 1;
			} else {
				coll = -1;
			}
		} catch (final Exception e) {

		}
		// A false sortOrder means descending, so non-zero results are negated; equal rows stay 0.
		if (coll != 0 && !SelectRepositoryConnectionPage.TableSortListener.access$0(listener).sortOrder) {
			coll *= -1;
		}

		return coll;
	}
}
