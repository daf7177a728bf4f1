package com.obrador.dahome.ui
