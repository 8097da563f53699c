// Stand-in for the MSA OAID SDK listener interface. Not the real library.
package com.bun.supplier;

public interface IIdentifierListener {
    /** Called with the support state and, when supported, a supplier (may be null). */
    void OnSupport(boolean supported, IdSupplier supplier);
}
