/*
 * Declares the sign-in contract with the credentials passed one by one: company id, phone number
 * and password. Signing in returns a Retrofit Call that the caller runs, and saveToken returns
 * nothing. The profile, password-complexity and reset operations return RxJava Singles, and the
 * default-tenant reset yields a driver profile.
 */
package app.network

import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.NewTokenEntity
import com.zenlenix.hcs.entity.PasswordReqEntity
import com.zenlenix.hcs.entity.request.LoginEntity
import com.zenlenix.hcs.entity.request.TokenSuccessEntity
import io.reactivex.Single
import retrofit2.Call

interface SignInService {
    fun signIn(companyId: Int, phoneNumber: String, password: String): Call<LoginEntity>
    fun fetchProfile(): Single<NewDriverProfileEntity>
    fun saveToken(token: NewTokenEntity)
    fun getPasswordComplexity(): Single<PasswordReqEntity>
    fun fetchPasswordComplexityForTenant(tenantId: Int): Single<PasswordReqEntity>
    fun resetPassword(tenantId: String, userId: Int, resetPasswordCode: String, resetPassword: String): Single<TokenSuccessEntity>
    fun resetPasswordDefaultTenant(userId: Int, resetPasswordCode: String, resetPassword: String): Single<NewDriverProfileEntity>
}
