/*
 * Mutable bean for one product entry with its operator references, variant data, start time and
 * count. equals and hashCode use the same seven fields and both leave id out, so two products with
 * ids 1 and 2 but otherwise matching values compare equal and hash alike, and a HashSet keeps only
 * one of them.
 */
package com.evlazo.android.fokusonlibrary.model;

/**
 * The Product POJO
 * 
 * @desc This is the Product POJO or "Data Item".
 * 
 */
public class Product {
	private long id;
	private String operatorRef;
	private long startTime;
	private long count;
	private String variantRef;
	private String productOperatorRef;
	/**
	 * The field name starts with a capital letter, so its setter assigns it without this, and the
	 * getter is named getProductProductType.
	 */
	private String ProductProductType;
	private String variantName;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getOperatorRef() {
		return operatorRef;
	}
	public void setOperatorRef(String operatorRef) {
		this.operatorRef = operatorRef;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getCount() {
		return count;
	}
	public void setCount(long count) {
		this.count = count;
	}
	public String getVariantRef() {
		return variantRef;
	}
	public void setVariantRef(String variantRef) {
		this.variantRef = variantRef;
	}
	public String getProductOperatorRef() {
		return productOperatorRef;
	}
	public void setProductOperatorRef(String productOperatorRef) {
		this.productOperatorRef = productOperatorRef;
	}
	public String getProductProductType() {
		return ProductProductType;
	}
	public void setProductProductType(String productProductType) {
		ProductProductType = productProductType;
	}
	public String getVariantName() {
		return variantName;
	}
	public void setVariantName(String variantName) {
		this.variantName = variantName;
	}
	
	@Override
	public String toString() {
		// Uses a bracket format and prints null String fields as a bare null, without quotes.
		return "Product [id=" + id + ", operatorRef=" + operatorRef
				+ ", startTime=" + startTime + ", count=" + count
				+ ", variantRef=" + variantRef + ", productOperatorRef="
				+ productOperatorRef + ", ProductProductType="
				+ ProductProductType + ", variantName=" + variantName + "]";
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Product product = (Product) o;

		// The primitive fields are checked first, then each String null-safely: two nulls match,
		// while null against a value does not.
		if (startTime != product.startTime) return false;
		if (count != product.count) return false;
		if (operatorRef != null ? !operatorRef.equals(product.operatorRef) : product.operatorRef != null) return false;
		if (variantRef != null ? !variantRef.equals(product.variantRef) : product.variantRef != null) return false;
		if (productOperatorRef != null ? !productOperatorRef.equals(product.productOperatorRef) : product.productOperatorRef != null) return false;
		if (ProductProductType != null ? !ProductProductType.equals(product.ProductProductType) : product.ProductProductType != null) return false;
		if (variantName != null ? !variantName.equals(product.variantName) : product.variantName != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Starts from the hash of operatorRef (0 when null) and folds each long by xoring its high
		// and low halves; startTime 0x100000002, for example, contributes the folded value 3.
		int result = operatorRef != null ? operatorRef.hashCode() : 0;
		result = 31 * result + (int) (startTime ^ (startTime >>> 32));
		result = 31 * result + (int) (count ^ (count >>> 32));
		result = 31 * result + (variantRef != null ? variantRef.hashCode() : 0);
		result = 31 * result + (productOperatorRef != null ? productOperatorRef.hashCode() : 0);
		result = 31 * result + (ProductProductType != null ? ProductProductType.hashCode() : 0);
		result = 31 * result + (variantName != null ? variantName.hashCode() : 0);
		return result;
	}
}
