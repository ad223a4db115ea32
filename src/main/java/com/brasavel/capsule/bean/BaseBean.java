package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * Base of the older beans that are kept in preferences and handed between screens.
 */
public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
