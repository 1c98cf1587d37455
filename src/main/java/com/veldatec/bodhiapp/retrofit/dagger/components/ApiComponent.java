package com.veldatec.bodhiapp.retrofit.dagger.components;

import com.veldatec.bodhiapp.activities.LoginActivity;
import com.veldatec.bodhiapp.retrofit.dagger.modules.ApiModule;

import dagger.Component;

/**
 * Dagger component for the Api interfaces. Currently supports
 * {@link com.veldatec.bodhiapp.retrofit.LoginApi}.
 */
@Component(
        dependencies = NetworkComponent.class,
        modules = ApiModule.class
)
public interface ApiComponent {

    /**
     * Fills LoginActivity's LoginApi field, which is built from the Retrofit supplied by the
     * required NetworkComponent dependency.
     */
    void injectApi(LoginActivity obj);

}
