// Stand-in for the MSA OAID SDK supplier interface. Not the real library.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
