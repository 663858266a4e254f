package com.jalladex.custom.net.entity;

/**
 * A pay type of the saved pay type list.
 */
public class PayTypeEntity {
}
