/*
 * Part of the stand-in for the app's backend (the REST API behind com.zenlenix.hcs.retrofit): the
 * records it keeps in memory. Field names are the JSON keys of the seed file (seed.json) and, where
 * a record is sent to the app, the JSON keys of the app's entity classes (com.zenlenix.hcs.entity,
 * Gson without a naming policy). Fields marked @Internal stay on the server and are never sent.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Model {
    private Model() {
    }

    /** Marks a field the server keeps for itself: left out of every answer. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Internal {
    }

    /** Password rules of a tenant (PasswordReqEntity). */
    static final class PasswordRules {
        int requiredLength = 6;
        boolean requireDigit = true;
        boolean requireLowercase = true;
        boolean requireUppercase = false;
        boolean requireNonAlphanumeric = false;
    }

    /** A haulage company using the app (CompanyIDEntity {id, code} to the app). */
    static final class Tenant {
        int id;
        String code;
        String name;
        int companyTypeId;
        String companyType;
        String companyUniqueEntityNumber;
        String companyAddress;
        String companyContactNumber;
        String companyLogo;
        PasswordRules passwordComplexity = new PasswordRules();
    }

    /** A driver account: credentials plus what the profile (NewDriverProfileEntity) is built from. */
    static final class Driver {
        long userId;
        int tenantId;
        String driverDetailId;
        String phoneCode;
        String phoneNumber;
        String password;
        boolean shouldResetPassword;
        String role = "Driver";
        String fullName;
        String identityNumber;
        String nationality;
        String profileImage;
        String primeMoverNo;
        String trailerNo;
        String primeMoverDateAssigned;
        boolean isOnShift;
        String shiftStartedAt;
        boolean status = true;
        int territoryId;
        String territoryName;
        boolean isAllowGPSLocationTracking = true;
        boolean deleted;
        /** Set when the server asks the driver to choose a password (sign-in with shouldResetPassword). */
        String passwordResetCode;
        /** Last code sent by SMS for a forgotten password, and whether it was verified. */
        String verificationCode;
        boolean verificationCodeVerified;
        /** A phone number change waiting for its confirmation code. */
        String pendingPhoneNumber;
        String pendingPhoneCode;
    }

    /** A prime mover (tractor unit). */
    static final class PrimeMover {
        int id;
        String number;
        String model;
        String payload;
        long deviceId;
        String vehicleTypeName = "Prime Mover";
    }

    /** A trailer. */
    static final class Trailer {
        String number;
        String trailerTypeName;
    }

    /** A container type and size (ContainerTypeEntity / ContainerInfoResponse.Container). */
    static final class ContainerType {
        int id;
        String name;
        String type;
        int size;
        boolean highCube;
        boolean isForDoubleMount;
        int tareWeight;
    }

    /** A container on a job (ContainerNumberEntity). */
    static final class Container {
        String id;
        int jobId;
        String containerNumber = "";
        int containerTypeAndSizeId;
        String containerTypeAndSize = "";
        String sealNumber = "";
        String trailerNo;
        String tareWeight = "";
        boolean isDriverToReportTareWeight;
        boolean isDriverToReportSealNumber;
        boolean isDriverToReportContainerNumber;
        boolean isDriverToReportTrailer;
        Integer containerContentType;
    }

    /** A file attached to a job (AttachmentEntity). */
    static final class Attachment {
        String id;
        String fileId;
        String fileName;
        String fileUrl;
        int fileSquence;
        String creationTime;
        String attachmentType;
    }

    /** A job / trip card (NewJobEntity); the internal fields say whose it is and what hangs on it. */
    static final class Job {
        int id;
        String jobCode = "";
        String jobTitle = "";
        String jobType = "";
        String jobTypeLabel = "";
        String locationFrom = "";
        String locationFromWarehouseOrCompanyName = "";
        double locationFromLatitude;
        double locationFromLongitude;
        String locationTo = "";
        double locationToLatitude;
        double locationToLongitude;
        String locationToWarehouseOrCompanyName = "";
        boolean isDriverToReportContainerType;
        String containerContent = "";
        boolean isDoubleMount;
        String containerNumberRegex = "";
        int containerNumberLimit = 11;
        String sealNo = "";
        String notes = "";
        int jobStatus = 1;
        String jobStatusLabel = "";
        String jobReceivedDateTime = "";
        String jobAcknowledgedDateTime = "";
        String jobStartDateTime = "";
        String jobEndDateTime = "";
        int assignmentSequence;
        int assignedPrimeMoverId;
        String carrierBookingReference = "";
        String neededBy;
        String agentName = "";
        Boolean isBroadcastTripcard = false;
        List<Container> containers = new ArrayList<>();
        String locationStatus = "";
        Boolean isContainerizedJob = true;
        String internalReferenceId;
        Boolean isEpodRequired = false;
        Boolean isContentSelectable = false;

        /** Driver the job is assigned to; null for a broadcast nobody has taken yet. */
        @Internal String driverDetailId;
        @Internal int tenantId;
        /** Containers the shipping manifest lists for this job (ManifestContainerEntity). */
        @Internal List<JsonObject> manifest = new ArrayList<>();
        @Internal List<Attachment> attachments = new ArrayList<>();
        @Internal String epodUrl;
        /** Vehicle and trailer type recorded when the trip ends, for the history. */
        @Internal String vehicleTypeName;
        @Internal String trailerTypeName;
    }

    /** A service the driver can ask for (ServiceItems). */
    static final class Service {
        int id;
        String name;
        String serviceType;
        String remark;
        String contactName;
        String contactOfficeNumber;
        String address;
        String email;
    }

    /** The whole seed file. */
    static final class Seed {
        List<Tenant> tenants = new ArrayList<>();
        List<Driver> drivers = new ArrayList<>();
        List<PrimeMover> primeMovers = new ArrayList<>();
        List<Trailer> trailers = new ArrayList<>();
        List<ContainerType> containerTypes = new ArrayList<>();
        /** Containers known to the port systems: containerNumber, containerTypeAndSizeId, tareWeight. */
        List<JsonObject> containerRegistry = new ArrayList<>();
        List<Job> jobs = new ArrayList<>();
        List<Service> services = new ArrayList<>();
        List<JsonObject> phoneCodes = new ArrayList<>();
        List<JsonObject> faq = new ArrayList<>();
        List<JsonObject> legals = new ArrayList<>();
        JsonObject appRelease = new JsonObject();
        Map<String, String> pages = new LinkedHashMap<>();
    }
}
