/*
 * Carries the ProductDetailsRequest list that queryProductDetails iterates. The setter keeps the
 * caller's list as given, while the copy constructor takes a frozen copy.
 */
package billing;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class QueryPurchasesParams {
    private List productList;

    public QueryPurchasesParams() {
    }

    /**
     * The copy holds an immutable copy of the other's product list.
     */
    public QueryPurchasesParams(QueryPurchasesParams other) {
        // ImmutableList.copyOf throws NullPointerException if the other's list was never set or
        // holds a null.
        this.productList = ImmutableList.copyOf(other.productList);
    }

    public final void setProductList(List productList) {
        this.productList = productList;
    }

    final List getProductList() {
        return this.productList;
    }
}
