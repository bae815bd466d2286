/*
 * Manual check that renders one fixed template path and prints the output.
 */
package com.caldabex.base.template;

public class TempTest {
	public static void main(String[] args) throws Exception {
		RandooTemplate temp = new RandooTemplate("C:\\tmp\\test");
		
		String s = temp.instantiate();
		
		System.out.println(s);
	}
}
