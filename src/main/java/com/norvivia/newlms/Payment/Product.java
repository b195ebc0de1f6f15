package com.norvivia.newlms.Payment;

import org.json.JSONObject;

/**
 * An item on sale (such as a pack of activation pins): id, name, price, and the quantity the user
 * wants, which starts at "0".
 */
public class Product {
    String id = "";
    String name = "";
    String price = "";
    String quantity = "0";

    public Product(JSONObject jsonObject) {
        try {
            id = jsonObject.getString("id");
            name = jsonObject.getString("name");
            price = jsonObject.getString("price");
        } catch (Exception ignored) {

        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
