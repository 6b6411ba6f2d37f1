/*
 * Product controller that adds nothing to the generic SimpleController it extends.
 */
package com.web.example.controller;

import com.netty.web.server.annotaction.Controller;
import com.web.common.controller.*;
import com.web.example.entity.Product;

@Controller
public class ProductController extends SimpleController<Product>{}
