package com.dy.rider.bean

/**
 * A concrete subclass that fixes the element type to ContactBeanItem and adds no members.
 */
class ContactBean : ArrayList<ContactBeanItem>()
